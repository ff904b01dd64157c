// Stand-in for the Branch SDK's BranchError. The stand-in session needs no Branch server and never fails.
package io.branch.referral;

public class BranchError {
}

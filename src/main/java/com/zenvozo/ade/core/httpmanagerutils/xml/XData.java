package com.zenvozo.ade.core.httpmanagerutils.xml;

/**
 *
 * Necessary schemas for reductions in strings
 *
 *
 */
public interface XData {

}

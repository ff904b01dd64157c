package com.zenvozo.kadastr.core.models.identify.info;

import java.io.Serializable;

/**
 * Entry of the identify document that nothing reads yet.
 */
public class SearchModel implements Serializable {
}

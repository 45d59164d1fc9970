/*
 * Pairs a type label with its list of resource URL strings.
 */
package com.dortato.generatedcomics.data;

import java.util.List;

public class ResourceUrlData {
    public String type;
    public List<String> resourceUrlList;
}

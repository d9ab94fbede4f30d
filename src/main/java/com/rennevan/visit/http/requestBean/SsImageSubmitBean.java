package com.rennevan.visit.http.requestBean;

import java.util.List;

/**
 * The server paths of the images kept, sent as JSON in a string field.
 */
public class SsImageSubmitBean {
    public List<String> erealpaths;
}

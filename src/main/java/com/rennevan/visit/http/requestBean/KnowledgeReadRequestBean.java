package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * Marks a knowledge article read.
 */
public class KnowledgeReadRequestBean extends NewBaseRequestBean {
}

package com.rennevan.visit.http.requestBean;

import com.rennevan.visit.http.NewBaseRequestBean;

/**
 * Marks a knowledge article read; nothing fills it yet.
 */
public class KnowledgeReadRequestBean extends NewBaseRequestBean {
}

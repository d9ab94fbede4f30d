package com.rennevan.visit.eventbus;

import com.rennevan.visit.http.ConfigOption;
import com.rennevan.visit.http.requestBean.KnowledgeReadRequestBean;

/**
 * Bundles a KnowledgeReadRequestBean with a ConfigOption in two short-named public fields.
 */
public class KnowledgePraiseRequestEvent {

    public KnowledgeReadRequestBean k;
    public ConfigOption c;
}

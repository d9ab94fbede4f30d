package com.rennevan.visit.eventbus;

import com.rennevan.visit.bean.JitoutongXztkSelectModel;

import java.util.List;

/**
 * Carries an int id together with a list of JitoutongXztkSelectModel selections.
 */
public class ChangeMultiContentEvent {
    public int id;
    public List<JitoutongXztkSelectModel> selectModels;
}

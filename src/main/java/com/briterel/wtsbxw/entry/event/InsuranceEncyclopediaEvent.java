package com.briterel.wtsbxw.entry.event;

/**
 * @Description 保险百科
 */

public class InsuranceEncyclopediaEvent {}

package com.skt.prod.voice.ui.view.manager;

/** The screens of the voice overlay. */
public enum ViewType { Listen, Ready, Introduce, Weather, Clock, Holiday, Count, Nbest, Control, Help }

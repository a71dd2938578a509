/*
 * Serializable base type for payloads handed to Event listeners and for the command objects.
 */
package com.lge.cc.dit.toneNtalk.model.manager.connectivity.bes.business.Observable;

import java.io.Serializable;

/**
 * Base information
 */
public class BaseInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}

package com.soltelor.app.bean;

import java.io.Serializable;

/**
 * Base of the beans parsed from server answers; Serializable so they can travel in Intents and
 * Bundles.
 */
public abstract class Entity implements Serializable {

	private static final long serialVersionUID = 1L;
}

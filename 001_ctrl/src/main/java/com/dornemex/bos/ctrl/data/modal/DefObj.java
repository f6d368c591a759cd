package com.dornemex.bos.ctrl.data.modal;

import java.util.HashMap;
import java.util.Map;

/**
 * A named definition (a data set, a parameter): its name, its display alias and free properties.
 */
public class DefObj {
	private String name;
	private String alias;
	private Map<String, Object> properties = new HashMap<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	/**
	 * Takes another definition's name, alias and a copy of its properties.
	 */
	public void copy(DefObj other) {
		this.name = other.name;
		this.alias = other.alias;
		this.properties = new HashMap<>(other.properties);
	}
}

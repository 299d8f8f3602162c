/*
 * Mutable holder for a project's name, location, input and result types and named config values,
 * filled through add and set methods and read back by getters.
 */
package com.melsato.assembly.service.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectViewerModel {
	String name="unnamed";
	String location="noloc";

	/**
	 * Both lists accept any object and keep duplicates in insertion order.
	 */
	List resultTypes2 = new ArrayList();
	List inputTypes=new ArrayList();

	Map<String, Object> configParams = new HashMap<>();

	public void setName(String name) {
		this.name = name;
	}

	public void setLocation(String loc) {
		this.location = loc;
	}

	public String getName() {
		return this.name;
	}

	public String getLocation() {
		return this.location;
	}

	public void addInputType(Object itype) {
		inputTypes.add(itype);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getInputTypes() {
		return inputTypes;
	}

	public void addResultType(Object rtype) {
		resultTypes2.add(rtype);
	}

	public List getResultTypes() {
		return resultTypes2;
	}

	public void addConfigParam(String name,Object value) {
		// A repeated name replaces its earlier value.
		configParams.put(name,value);
	}

	public Map getConfigParams() {
		return configParams;
	}
}

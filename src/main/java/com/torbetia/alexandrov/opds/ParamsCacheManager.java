/*
 * Caches string values under a (group, name) key in one shared map, reached through the lazily
 * created instance that getInstance returns. Callers choose add to keep an existing value or set
 * to overwrite it, then read or drop entries with get and remove.
 */
package com.torbetia.alexandrov.opds;

import java.util.HashMap;
import java.util.Map;

public class ParamsCacheManager {

	protected static ParamsCacheManager m_instance;
	private Map<ParamKey, String> m_cache;
	
	/**
	 * Synchronized, so two first calls at the same moment still create only one instance.
	 */
	public static synchronized ParamsCacheManager getInstance() {
		if (m_instance == null)
			m_instance = new ParamsCacheManager();
		return m_instance;
	}
	
	private ParamsCacheManager() {
		m_cache = new HashMap<ParamKey, String>();
	}
	
	/**
	 * Unlike set, an existing value wins, so only the first add for a key has any effect.
	 */
	public void add(String group, String name, String value) {
		ParamKey key = new ParamKey(group, name);
		if (!m_cache.containsKey(key))
			m_cache.put(key, value);
	}
	
	public void set(String group, String name, String value) {
		ParamKey key = new ParamKey(group, name);
		m_cache.put(key, value);	
	}
	
	public String get(String group, String name) {
		ParamKey key = new ParamKey(group, name);
		return m_cache.get(key);
	}
	
	public void remove(String group, String name) {
		ParamKey key = new ParamKey(group, name);
		m_cache.remove(key);
	}
	
	class ParamKey {
		String m_group;
		String m_name;
		
		/**
		 * A null group or name throws NullPointerException here, so every public method rejects
		 * null keys.
		 */
		ParamKey(String group, String name) {
			m_group = group.intern();
			m_name = name.intern();
		}
		
		@Override
		public boolean equals(Object o) {
			return (o instanceof ParamKey) &&
					m_group.equals(((ParamKey)o).m_group) &&
					m_name.equals(((ParamKey)o).m_name);
		}
		
		@Override
		public int hashCode() {
			// The name hash is multiplied by 37, so swapping group and name usually gives a
			// different hash.
			return m_group.hashCode() + m_name.hashCode() * 37;
		}
	}
}

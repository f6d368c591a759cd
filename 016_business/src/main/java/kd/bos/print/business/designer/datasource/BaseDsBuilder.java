/*
 * Builds the map that describes one data source in the print designer. build() first calls init(),
 * where subclasses set key, name and dsType, and then assembles the source's header entries and
 * its Items list from buildItems(). The createFieldNode and createContainNode helpers produce the
 * child maps that subclasses put into Items. The setters return the builder so they can be chained
 * before build(). dsType must be non-null once init() returns, or build() fails on
 * dsType.getCode().
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.print.api.utils.localcache.LocalCache;

public abstract class BaseDsBuilder implements IDsBuilder {
	protected static final String PROJECT_NAME = "bos-print-business";

	protected LocalCache<EntityMetadata> localCache = new LocalCache<EntityMetadata>(5 * 60, 500);

	protected String key;
	protected String name;
	protected DsType dsType;
	/**
	 * Every built source is flagged as a data source unless a subclass changes this value.
	 */
	protected Boolean isDs = Boolean.TRUE;
	protected String entityId;
	protected String entityNum;
	protected Entity<?, ?> entity;

	public BaseDsBuilder setEntityId(String entityId) {
		this.entityId = entityId;
		return this;
	}

	public BaseDsBuilder setEntityNum(String formId) {
		this.entityNum = formId;
		return this;
	}

	public BaseDsBuilder setEntity(Entity<?, ?> entity) {
		this.entity = entity;
		return this;
	}

	/**
	 * init() runs before any entry is read, so the key, name and dsType it sets are the ones that
	 * get written.
	 */
	@Override
	public Map<String, Object> build() {
		init();
		Map<String, Object> ds = new HashMap<String, Object>(16);
		ds.put("Key", key);
		ds.put("DsType", dsType.getCode());
		ds.put("Icon", dsType.getIcon());
		ds.put("IsDs", isDs);
		ds.put("Name", name);
		ds.put("Items", buildItems());
		return ds;
	}

	/**
	 * The default gives a source with an empty child list; subclasses override this to supply
	 * field nodes.
	 */
	@Override
	public List buildItems() {
		return new ArrayList();
	}

	/**
	 * Adds ViewName only when viewName is non-blank, so a null or blank view name leaves the key
	 * out entirely.
	 */
	protected Map<String, Object> createFieldNode(String key, String name, String viewName, FieldType fieldType) {
		Map<String, Object> eleNode = createFieldNode(key, name, fieldType);
		if (StringUtils.isNotBlank(viewName)) {
			eleNode.put("ViewName", viewName);
		}
		return eleNode;
	}

	/**
	 * fieldType must be non-null, because its type, icon and code are all read. The code is nested
	 * under InitAttr as TextFormat rather than stored at the top level.
	 */
	protected Map<String, Object> createFieldNode(String key, String name, FieldType fieldType) {
		Map<String, Object> eleNode = new HashMap<String, Object>();
		eleNode.put("Key", key);
		eleNode.put("Type", fieldType.getType());
		eleNode.put("IsField", Boolean.TRUE);
		eleNode.put("Name", name);
		eleNode.put("Icon", fieldType.getIcon());
		Map<String, Object> intiAttr = new HashMap<String, Object>();
		intiAttr.put("TextFormat", fieldType.getCode());
		eleNode.put("InitAttr", intiAttr);
		return eleNode;
	}

	/**
	 * The given list is stored as it is, without copying, so later changes to it show up in the
	 * node.
	 */
	protected Map<String, Object> createContainNode(String key, String name, List<Object> itemsList) {
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("Key", key);
		node.put("Name", name);
		node.put("Items", itemsList);
		return node;
	}
}

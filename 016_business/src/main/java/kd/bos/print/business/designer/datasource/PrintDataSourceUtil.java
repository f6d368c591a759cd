/*
 * Assembles the field trees a print designer offers for an entity: a system data source plus a
 * head data source for main printing, a head data source for references, and one data source per
 * custom parameter. getBuilder hands out one shared builder per DsType, so the build methods
 * configure that shared instance through setters and are synchronized so that one caller's
 * settings do not mix with another's. Main and reference results are stored in a distributed cache
 * as JSON keyed by form number. They are reused only while both the entity's runtime metadata
 * version and the dsVer constant still match.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.print.api.utils.SerializeUtils;
import kd.bos.print.business.designer.datasource.simple.ReportDsBuilder;

public class PrintDataSourceUtil {
	/**
	 * Filled lazily by getBuilder and keyed by DsType.toString(), so Entry and Subentry get
	 * separate instances, as do Approveline and Approveactivity.
	 */
	private static Map<String, IDsBuilder> builderCache = new HashMap<String, IDsBuilder>(16);

	private static final String PROJECT_NAME = "bos-print-business";

	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache();
	/**
	 * Format version stored with each cached entry; getDatasourceFormCache drops any entry whose
	 * stored value differs, so changing this constant invalidates everything cached before.
	 */
	private static final String dsVer = "1.0.04";

	/**
	 * Returns the cached builder or creates it; types with no branch here, such as Main, Ref or
	 * Workflow, throw KDBizException, so callers ask for Head and then switch the type with
	 * setDsType.
	 */
	public static synchronized IDsBuilder getBuilder(DsType dsType) {
		String dsKey = dsType.toString();
		IDsBuilder builder = builderCache.get(dsKey);
		if (builder != null) {
			return builder;
		}
		if (dsType == DsType.Sys) {
			builderCache.put(dsKey, new SystemDsBuilder());
		} else if (dsType == DsType.Attach) {
			builderCache.put(dsKey, new AttachDsBuilder());
		} else if (dsType == DsType.Report) {
			builderCache.put(dsKey, new ReportDsBuilder());
		} else if (dsType == DsType.Head) {
			builderCache.put(dsKey, new MainDsBuilder());
		} else if (dsType == DsType.Entry) {
			builderCache.put(dsKey, new EntryDsBuilder(dsType));
		} else if (dsType == DsType.Subentry) {
			builderCache.put(dsKey, new EntryDsBuilder(dsType));
		} else if ((dsType == DsType.Approveline) || (dsType == DsType.Approveactivity)) {
			builderCache.put(dsKey, new WorkflowDsBuilder());
		} else if (dsType == DsType.Custom) {
			builderCache.put(dsKey, new CustomDsBuilder());
		} else {
			throw new KDBizException("unknow datasource");
		}
		return builderCache.get(dsKey);
	}

	public static synchronized List buildMainDataSource(String entityId) {
		String formId = MetadataDao.getNumberById(entityId);
		String cacheKey = formId + "_ds";

		String runtimeMetaVersion = EntityMetadataCache.getRuntimeMetadataVersion(formId);
		// Strips dots, dashes, colons and whitespace so the version compares as a plain token,
		// e.g. "1.2-3 4:5" becomes "12345"; the same normalization is applied before storing and
		// before reading.
		runtimeMetaVersion = runtimeMetaVersion.replaceAll("(\\.|-|:|\\s+)", "");
		List<Map<String, Object>> dataSources = null;

		// A hit skips reading design metadata entirely; a miss (absent entry, stale metadata
		// version or stale dsVer) rebuilds and re-caches below.
		DataSourceInfo dsInfo = getDatasourceFormCache(cacheKey, runtimeMetaVersion);
		if (dsInfo != null) {
			dataSources = dsInfo.getDataSource();
		} else {
			dataSources = new ArrayList<>();

			MetadataReader reader = new MetadataReader(false);
			EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId,
					OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
			String modelType = entityMetadata.getModelType();

			BaseDsBuilder sysBuilder = (BaseDsBuilder) getBuilder(DsType.Sys);
			// The system data source is always element 0; report models get only this one.
			dataSources.add(sysBuilder.build());
			if (!"ReportFormModel".equals(modelType)) {
				MainDsBuilder builder = (MainDsBuilder) getBuilder(DsType.Head);
				if ("DynamicFormModel".equals(modelType)) {
					// Dynamic forms skip the database field check while base and bill forms keep
					// it; any other model type gets no head data source, so the list holds only
					// the system entry.
					builder.setEntityMetadata(entityMetadata).setDsType(DsType.Main).setCheckDBField(false);
					dataSources.add(builder.build());
				} else if (("BaseFormModel".equals(modelType)) || ("BillFormModel".equals(modelType))) {
					builder.setEntityMetadata(entityMetadata).setDsType(DsType.Main).setCheckDBField(true);
					dataSources.add(builder.build());
				}
			}
			dsInfo = new DataSourceInfo(entityId, formId, modelType, dataSources, runtimeMetaVersion, dsVer);
			cacheDatasource(cacheKey, dsInfo);
		}

		// The workflow tree is not cached; it is put at the top of the main data source's items
		if (("BaseFormModel".equals(dsInfo.getModelType())) || ("BillFormModel".equals(dsInfo.getModelType()))) {
			BaseDsBuilder builder = (BaseDsBuilder) getBuilder(DsType.Approveline);
			Map<String, Object> workflowTree = builder.setEntityId(entityId).setEntityNum(formId).build();
			if (workflowTree != null) {
				List items = (List) workflowTree.get("Items");
				if (!items.isEmpty()) {
					// Index 1 is the head data source, which both the cached and the freshly built
					// paths include for base and bill models; the cache already holds JSON taken
					// before this insertion, so the workflow node never reaches it.
					List mainItems = (List) ((Map) dataSources.get(1)).get("Items");
					mainItems.add(0, workflowTree);
				}
			}
		}
		return dataSources;
	}

	/**
	 * One data source per parameter map, in input order; an empty list gives an empty result.
	 */
	public static synchronized List buildCustomDataSource(List<Map> customParams) {
		List customDsList = new ArrayList(10);
		CustomDsBuilder customDsBuilder = (CustomDsBuilder) getBuilder(DsType.Custom);
		for (Map item : customParams) {
			customDsList.add(customDsBuilder.build(item));
		}
		return customDsList;
	}

	/**
	 * Builds the reference variant of the head data source; a blank form number raises error code
	 * "3" before any cache lookup.
	 */
	public static synchronized List buildRefDataSource(String entityId) {
		String formId = MetadataDao.getNumberById(entityId);
		if (StringUtils.isBlank(formId)) {
			throw new KDBizException(new ErrorCode("3", "datasource is not found."), new Object[0]);
		}
		String cacheKey = formId + "_refds";

		String runtimeMetaVersion = EntityMetadataCache.getRuntimeMetadataVersion(formId);
		runtimeMetaVersion = runtimeMetaVersion.replaceAll("(\\.|-|:|\\s+)", "");
		DataSourceInfo dsInfo = getDatasourceFormCache(cacheKey, runtimeMetaVersion);
		if (dsInfo != null) {
			return dsInfo.getDataSource();
		}
		List dataSources = new ArrayList(10);

		MetadataReader reader = new MetadataReader(false);
		EntityMetadata entityMetadata = (EntityMetadata) reader.readMeta(entityId,
				OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
		// Only base and bill models yield a data source and get cached; any other model returns an
		// empty list and is rebuilt on every call.
		if (("BaseFormModel".equals(entityMetadata.getModelType()))
				|| ("BillFormModel".equals(entityMetadata.getModelType()))) {
			MainDsBuilder builder = (MainDsBuilder) getBuilder(DsType.Head);
			builder.setEntityMetadata(entityMetadata).setDsType(DsType.Ref).setCheckDBField(true);
			dataSources.add(builder.build());
			dsInfo = new DataSourceInfo(entityId, formId, entityMetadata.getModelType(), dataSources,
					runtimeMetaVersion, dsVer);
			cacheDatasource(cacheKey, dsInfo);
		}
		return dataSources;
	}

	private static void cacheDatasource(String cacheKey, DataSourceInfo dataSources) {
		cache.put("PrtDsCacheGroup", cacheKey, SerializeUtils.toJsonString(dataSources), 432000);
	}

	/**
	 * Returns the cached info only if both versions match; on a mismatch the entry is removed, and
	 * the caller's rebuild then stores a fresh one.
	 */
	private static DataSourceInfo getDatasourceFormCache(String key, String nowVersion) {
		String ds = (String) cache.get("PrtDsCacheGroup", key);
		if (ds == null) {
			return null;
		}
		DataSourceInfo dsInfo = SerializeUtils.fromJsonString(ds, DataSourceInfo.class);
		String version = dsInfo.getVersion();
		if (!StringUtils.equals(nowVersion, version)) {
			cache.remove("PrtDsCacheGroup", key);
			return null;
		}
		if (!StringUtils.equals(dsInfo.getDsVer(), dsVer)) {
			cache.remove("PrtDsCacheGroup", key);
			return null;
		}
		return dsInfo;
	}
}

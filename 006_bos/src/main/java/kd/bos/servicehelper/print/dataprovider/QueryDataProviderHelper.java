package kd.bos.servicehelper.print.dataprovider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.lang.Lang;

/**
 * Reads referenced entities for the old engine: their property paths, their rows (one per entry
 * row when an entry has rows) and the print values of the fields a template uses.
 */
public class QueryDataProviderHelper {
	private static final QueryDataProviderHelper INSTANCE = new QueryDataProviderHelper();

	public static QueryDataProviderHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Every property by its path: head fields by name, entry fields as "entry.field".
	 */
	public HashMap<String, IDataEntityProperty> getAllProperties(MainEntityType entityType) {
		HashMap<String, IDataEntityProperty> map = new HashMap<>();
		for (IDataEntityProperty p : entityType.getProperties()) {
			map.put(p.getName(), p);
			if (p instanceof ICollectionProperty) {
				DynamicObjectType item = (DynamicObjectType) ((ICollectionProperty) p).getItemType();
				for (IDataEntityProperty ip : item.getProperties()) {
					map.put(p.getName() + "." + ip.getName(), ip);
				}
			}
		}
		return map;
	}

	/**
	 * The object once, or once per row of its first entry that has rows; each copy keeps only its
	 * own entry row.
	 */
	public List<DynamicObject> toListDynamicObject(DynamicObject obj) {
		for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
			if (p instanceof ICollectionProperty && !obj.getDynamicObjectCollection(p.getName()).isEmpty()) {
				List<DynamicObject> rows = new ArrayList<>();
				for (DynamicObject entryRow : obj.getDynamicObjectCollection(p.getName())) {
					DynamicObject copy = new DynamicObject(obj.getDynamicObjectType());
					for (IDataEntityProperty hp : obj.getDynamicObjectType().getProperties()) {
						if (!(hp instanceof ICollectionProperty)) {
							copy.set(hp.getName(), obj.get(hp.getName()));
						}
					}
					copy.getDynamicObjectCollection(p.getName()).add(entryRow);
					rows.add(copy);
				}
				return rows;
			}
		}
		return Collections.singletonList(obj);
	}

	/**
	 * Rows of the used fields: texts in the print language, references as their name, numbers at
	 * their print precision.
	 */
	public List<DynamicObject> buildRefEntityResult(List<DynamicObject> objs, Set<String> usedFields, Lang lang,
			NumberFormatProvider numberFormatProvider) {
		DynamicObjectType type = new DynamicObjectType("RefEntity");
		for (String f : usedFields) {
			type.registerSimpleProperty(new DynamicSimpleProperty(f, Object.class, null, null));
		}
		List<DynamicObject> result = new ArrayList<>(objs.size());
		for (DynamicObject obj : objs) {
			DynamicObject row = new DynamicObject(type);
			for (String f : usedFields) {
				Object v = valueOf(obj, f);
				if (v instanceof LocaleString) {
					String text = ((LocaleString) v).get(lang.name());
					v = text == null ? ((LocaleString) v).getLocaleValue() : text;
				} else if (v instanceof DynamicObject) {
					DynamicObject ref = (DynamicObject) v;
					v = ref.containsProperty("name") ? ref.getLocaleString("name").getLocaleValue() : ref.getPkValue();
				} else if (v instanceof BigDecimal && numberFormatProvider != null) {
					NumberPrecision np = numberFormatProvider.getFormatPrecision(f, obj);
					if (np != null) {
						v = ((BigDecimal) v).setScale(Math.max(np.getPrecision(), 0), BigDecimal.ROUND_HALF_UP);
					}
				}
				row.set(f, v);
			}
			result.add(row);
		}
		return result;
	}

	/** A path value; through an entry it is the entry's (first) row. */
	private static Object valueOf(DynamicObject obj, String path) {
		int dot = path.indexOf('.');
		if (dot < 0) {
			return obj.get(path);
		}
		Object head = obj.get(path.substring(0, dot));
		if (head instanceof DynamicObjectCollection) {
			DynamicObjectCollection rows = (DynamicObjectCollection) head;
			return rows.isEmpty() ? null : valueOf(rows.get(0), path.substring(dot + 1));
		}
		return head instanceof DynamicObject ? valueOf((DynamicObject) head, path.substring(dot + 1)) : obj.get(path);
	}
}

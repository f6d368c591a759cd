/*
 * Builds the field tree that the print designer shows for one form, as nested maps that the
 * designer reads. Field nodes come from createFieldNode, which adds the control type, icon and
 * initial text format. Container nodes wrap a basedata field's own fields through
 * basedataEntityNode. basedataEntityNode calls itself on nested basedata fields and raises
 * treeHeight, so the tree stops growing at a fixed depth. Base entity metadata is read once per
 * entity id and kept in localCache for later fields. showFields and isCheckDBField are set on the
 * builder before it builds, and subclasses turn the whole form into a data source.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.AmountField;
import kd.bos.metadata.entity.businessfield.AssistantField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.BasedataPropField;
import kd.bos.metadata.entity.businessfield.BillTypeField;
import kd.bos.metadata.entity.businessfield.CreaterField;
import kd.bos.metadata.entity.businessfield.CurrencyField;
import kd.bos.metadata.entity.businessfield.ItemClassField;
import kd.bos.metadata.entity.businessfield.ItemClassTypeField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MaterielField;
import kd.bos.metadata.entity.businessfield.ModifierField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.businessfield.PeriodField;
import kd.bos.metadata.entity.businessfield.PriceField;
import kd.bos.metadata.entity.businessfield.UserField;
import kd.bos.metadata.entity.commonfield.AdminDivisionField;
import kd.bos.metadata.entity.commonfield.DateField;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.DateTimeField;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.PictureField;
import kd.bos.metadata.entity.commonfield.RadioField;
import kd.bos.metadata.entity.commonfield.TimeField;
import kd.bos.metadata.entity.commonfield.TimeRangeField;

public abstract class FormDsBuilder extends BaseDsBuilder {
    /**
     * Whitelist of exact field classes; null or empty means no filter. When set, it also stops
     * organisation fields from expanding and drops the name/number children of user, bill type,
     * assistant and deep basedata nodes.
     */
    protected List<Class<? extends Field<?>>> showFields;
    /**
     * Field classes that isSupportInPrint rejects; filled once in the static block and looked up
     * by exact class.
     */
    protected static final Set<Class<?>> NO_SUPPORT_FIELDS = new HashSet<>();
    /**
     * Copied by subclasses into their own checks and into child builders; the nested basedata
     * expansion here always skips fields with no database column, whatever this flag says.
     */
    protected boolean isCheckDBField = true;
    /**
     * One reader per builder; it is only used when localCache has no metadata for a base entity
     * id.
     */
    protected MetadataReader metadataReader = new MetadataReader();
    private static final String PROJECT_NAME = "bos-print-business";
    /**
     * Keys and localized captions used for the fixed number and name children of an item class
     * field.
     */
    private String numberKey = "number";
    private String numberAlias = ResManager.loadKDString("编码", "FormDsBuilder_0",
            PROJECT_NAME, new Object[0]);
    private String nameKey = "name";
    private String nameAlias = ResManager.loadKDString("名称", "FormDsBuilder_1",
            PROJECT_NAME, new Object[0]);

    static {
        NO_SUPPORT_FIELDS.add(PeriodField.class);
        NO_SUPPORT_FIELDS.add(AdminDivisionField.class);
    }

    public FormDsBuilder setShowFields(List<Class<? extends Field<?>>> showFields) {
        this.showFields = showFields;
        return this;
    }

    public FormDsBuilder setCheckDBField(boolean checkDBField) {
        isCheckDBField = checkDBField;
        return this;
    }

    /**
     * A master-id field under a material field is always shown, ahead of both the showFields
     * whitelist and the single-argument rule that hides master-id fields.
     */
    private boolean isShowField(EntityItem<?> element, AbstractBasedataField basedataField) {
        if (basedataField instanceof MaterielField && element instanceof MasterIdField) {
            return true;
        }
        return isShowField(element);
    }

    /**
     * The whitelist compares classes with equals, so a subclass of a listed class does not pass.
     * Master-id, radio and basedata-property fields are hidden in every case, even when
     * whitelisted.
     */
    protected boolean isShowField(EntityItem<?> element) {
        if (showFields != null && !showFields.isEmpty()) {
            if(showFields.stream().noneMatch(clazz -> clazz.equals(element.getClass()))){
                return false;
            }
        }
        if (element instanceof MasterIdField || element instanceof RadioField || element instanceof BasedataPropField) {
            return false;
        }
        return true;
    }

    /**
     * Exact-class lookup, so subclasses of the listed unsupported types still count as supported.
     */
    protected boolean isSupportInPrint(EntityItem<?> field) {

        return !NO_SUPPORT_FIELDS.contains(field.getClass());
    }

    protected Map<String, Object> createFieldNode(String key, String name, EntityItem<?> field) {

        return createFieldNode(key, name, null, field);
    }

    /**
     * Node keys: Key, Type (Image for pictures, otherwise Text), Name, ViewName only when not
     * blank, and IsField; setAttr then adds Icon and InitAttr taken from the same field.
     */
    protected Map<String, Object> createFieldNode(String key, String name, String viewName, EntityItem<?> field) {
        Map<String, Object> node = new HashMap<>();
        node.put("Key", key);
        node.put("Type", getControlType(field));
        node.put("Name", name);
        if (StringUtils.isNotBlank(viewName)) {
            node.put("ViewName", viewName);
        }
        node.put("IsField", Boolean.TRUE);

        setAttr(node, field);
        return node;
    }

    /**
     * Builds the container through the base overload, then sets an icon for creator, modifier or
     * material fields. Other basedata fields keep whatever icon the base overload sets.
     */
    protected Map<String, Object> createContainNode(AbstractBasedataField basedataField, List<Object> itemsList) {
        String key = basedataField.getKey();
        String name = basedataField.getName().toString();
        Map<String, Object> node = createContainNode(key, name, itemsList);
        if (basedataField instanceof CreaterField) {
            node.put("Icon", "chuangjianren");
        } else if (basedataField instanceof ModifierField) {
            node.put("Icon", "xiugairen");
        } else if (basedataField instanceof MaterielField) {
            node.put("Icon", "wuliao");
        }
        return node;
    }

    /**
     * 基础资料子节点
     */
    protected Map<String, Object> basedataEntityNode(AbstractBasedataField basedataField, String headKey, String headName, int treeHeight) {
        // Returns a container node for a basedata field, or null when the field has no base entity
        // id or no field name, so callers may get null back. headKey prefixes the keys of
        // date-range children, and headName prefixes view names.
        Map<String, Object> eleNode = null;

        String baseEntityId = basedataField.getBaseEntityId();
        // Item class fields get no metadata lookup: they always get exactly two children, number
        // and name. The item class field itself is passed as the element, so both children get its
        // type and attributes.
        if (basedataField instanceof ItemClassField) {
            List<Object> itemsList = new ArrayList<>();
            itemsList.add(createFieldNode(numberKey, numberAlias,
                    headName + "." + numberAlias, (EntityItem<?>) basedataField));
            itemsList.add(createFieldNode(nameKey, nameAlias,
                    headName + "." + nameAlias, (EntityItem<?>) basedataField));
            eleNode = createContainNode(basedataField.getKey(), basedataField.getName().toString(), itemsList);
            return eleNode;
        }
        if (StringUtils.isNotBlank(baseEntityId) && StringUtils.isNotBlank(basedataField.getFieldName())) {
            // Reads each base entity's design metadata once and caches it by entity id, so later
            // fields that point to the same entity reuse it.
            EntityMetadata baseMetadata = localCache.get(baseEntityId);
            if (baseMetadata == null) {
                baseMetadata = (EntityMetadata) metadataReader.readMeta(baseEntityId,
                        OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
                localCache.put(baseEntityId, baseMetadata);
            }
            String number = baseMetadata.getKey();
            //基础资料获取第一层的字段
            boolean isControlShowfield = (showFields != null && !showFields.isEmpty());
            List<Object> itemsList = new ArrayList<>();
            // 用户、单据类型、辅助资料字段以及高度达到3的节点只拼接基础资料编码和名称字段
            if (treeHeight < 3 && !(basedataField instanceof UserField) && !(basedataField instanceof BillTypeField) &&
                    !(basedataField instanceof AssistantField)) {
                // Expansion applies only below height 3. From the main form, which starts at 2, a
                // top-level basedata field lists its own fields; a basedata field nested in it is
                // built at 3 and gets only name and number.
                if (basedataField instanceof OrgField) {
                    // 组织只加运行时实体类型中存在的字段
                    if (!isControlShowfield) {
                        // Only organisation items whose key is a property of the runtime
                        // sub-entity type built with this field's runtime reference properties are
                        // added, so fields missing at runtime are not offered.
                        BasedataEntityType dt = (BasedataEntityType)EntityMetadataCache.getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                        Map<String, IDataEntityProperty> allFields = dt.getAllFields();
                        Set<String> properties = allFields.keySet();
                        for (EntityItem<?> element : baseMetadata.getItems()) {
                            if (properties.contains(element.getKey())) {
                                // A basedata item inside the organisation becomes a container. Its
                                // children are the organisation metadata items whose keys match
                                // the name or number property of the same sub-entity type.
                                if (element instanceof BasedataField) {
                                    List eleList = new ArrayList<>();
                                    BasedataEntityType subEType = (BasedataEntityType) EntityMetadataCache.getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                                    String nameProperty = subEType.getNameProperty();
                                    String numberProperty = subEType.getNumberProperty();
                                    for (EntityItem<?> item : baseMetadata.getItems()) {
                                        if (!(item.getKey().equals(nameProperty) || item.getKey().equals(numberProperty))) {
                                            continue;
                                        }
                                        String nodeName = item.getName().toString();
                                        eleList.add(createFieldNode(item.getKey(), nodeName,
                                                headName + "." + nodeName, item));
                                    }
                                    itemsList.add(createContainNode(element.getKey(), element.getName().toString(), eleList));
                                    continue;
                                }
                                String nodeName = element.getName().toString();
                                itemsList.add(createFieldNode(element.getKey(), nodeName,
                                        headName + "." + nodeName, element));
                            }
                        }
                    }
                }else{
                    // Walks the base entity's root items; entry entities in the base entity are
                    // skipped below.
                    for (EntityItem<?> element : baseMetadata.getRootEntity().getItems()) {
                        // 日期区间类型字段拼接两个字段
                        if (element instanceof DateRangeField) {
                            DateRangeField dateRange = (DateRangeField) element;
                            // A date range gives separate start and end nodes keyed as
                            // headKey.startKey and headKey.endKey. The element then goes on to the
                            // checks below like any other field.
                            if (StringUtils.isNotBlank(dateRange.getStartDateFieldName())) {
                                String newKey = headKey + "." + dateRange.getStartDateFieldKey();
                                String newname = headName + "-" + element.getName() + ResManager.loadKDString("开始", "FormDsBuilder_2",
                                        PROJECT_NAME, new Object[0]);
                                itemsList.add(createFieldNode(newKey, newname, element));
                            }
                            if (StringUtils.isNotBlank(dateRange.getEndDateFieldName())) {
                                String newKey = headKey + "." + dateRange.getEndDateFieldKey();
                                String newname = headName + "-" + element.getName() + ResManager.loadKDString("结束", "FormDsBuilder_3",
                                        PROJECT_NAME, new Object[0]);
                                itemsList.add(createFieldNode(newKey, newname, element));
                            }
                        }
                        // Fields with no database column name are dropped, except multi-basedata
                        // fields, which are kept whatever their column name.
                        if (!(element instanceof MulBasedataField) && element instanceof Field) {
                            if (StringUtils.isBlank(((Field) element).getFieldName())) {
                                continue;
                            }
                        }
                        // The two-argument isShowField lets a material's master-id field through.
                        // Assistant, item class and item class type fields and entry entities are
                        // never expanded here.
                        if (!isShowField(element, basedataField) || element instanceof AssistantField || element instanceof ItemClassTypeField
                                || element instanceof ItemClassField || element instanceof EntryEntity) {
                            continue;
                        }
                        // Set only for a master-id element of a business basedata field. That
                        // element is expanded at the same treeHeight rather than as a deeper
                        // level, so its fields appear as if they were the parent's.
                        boolean isLoadMateriel = false;
                        isLoadMateriel =
                                basedataField instanceof BasedataField && ((BasedataField) basedataField).isBizBasedata()
                                        && (element instanceof MasterIdField);
                        String nodeName = new StringBuilder(headName).append(".").append(element.getName()).toString();
                        if (isLoadMateriel) {
                            Map<String, Object> node = basedataEntityNode((AbstractBasedataField) element, element.getKey(),
                                    nodeName, treeHeight);
                            itemsList.add(node);
                            continue;
                        }

                        if (element instanceof BasedataField) {
                            // Nested basedata fields recurse at treeHeight + 1, which limits
                            // depth: at 3 the recursive call falls into the name/number branch.
                            Map<String, Object> node = basedataEntityNode((BasedataField) element, element.getKey(), nodeName, treeHeight + 1);
                            itemsList.add(node);
                            continue;
                        }
                        if (element instanceof Field) {
                            itemsList.add(createFieldNode(element.getKey(),
                                    nodeName, nodeName, element));
                        }
                    }
                }
            } else {
                // Name and number children are found by matching item keys against the sub-entity
                // type's name and number properties. Each child takes its type and attributes from
                // the basedata field, not from the matched item.
                if (!isControlShowfield) {
                    BasedataEntityType dt = (BasedataEntityType)EntityMetadataCache.getSubDataEntityType(number, basedataField.getRuntimeRefProps());
                    String nameProperty = dt.getNameProperty();
                    String numberProperty = dt.getNumberProperty();
                    for (EntityItem<?> element : baseMetadata.getItems()) {
                        if (!(element.getKey().equals(nameProperty) || element.getKey().equals(numberProperty))) {
                            continue;
                        }
                        String nodeName = element.getName().toString();
                        itemsList.add(createFieldNode(element.getKey(), nodeName,
                                headName + "." + nodeName, (EntityItem<?>) basedataField));
                    }
                }
            }
            // Uses the basedata overload so creator, modifier and material containers get their
            // icons.
            eleNode = createContainNode(basedataField, itemsList);
            return eleNode;
        }
        return null;
    }

    /**
     * Control type: pictures render as Image and every other field type as Text.
     */
    private static String getControlType(EntityItem<?> element) {

        if (element instanceof PictureField) {
            return FieldType.Image.getCode();
        }

        return FieldType.Text.getCode();
    }

    /**
     * The returned map is the same one stored under InitAttr; callers here ignore the return
     * value.
     */
    private static Map setAttr(Map<String, Object> node, EntityItem<?> element) {
        Map<String, Object> intiAttr = new HashMap<>();
        FieldType fieldType = getFieldType(element);
        String textFormat = fieldType.getCode();
        // Pictures get the Image icon but a Text format, because TextFormat describes text
        // formatting only.
        if (fieldType == FieldType.Image) {
            textFormat = FieldType.Text.getCode();
        }
        intiAttr.put("TextFormat", textFormat);
        // Amounts and prices whose control field is a currency field are marked to take their
        // currency from that field (FROM_CURRENCY).
        if (element instanceof AmountField) {
            AmountField amountField = (AmountField) element;
            Field<?> controlField = amountField.getControlField();
            if (controlField instanceof CurrencyField) {
                intiAttr.put("CurrencyCode", "FROM_CURRENCY");
            }
        } else if (element instanceof PriceField) {
            PriceField priceField = (PriceField) element;
            Field<?> controlField = priceField.getControlField();
            if (controlField instanceof CurrencyField) {
                intiAttr.put("CurrencyCode", "FROM_CURRENCY");
            }
        }

        node.put("Icon", fieldType.getIcon());
        node.put("InitAttr", intiAttr);
        return intiAttr;
    }

    /**
     * Order matters: date, time, amount/price, decimal, picture, with Text as the fallback. Amount
     * and price are tested before DecimalField, so they map to Amount even if they also match the
     * decimal check.
     */
    private static FieldType getFieldType(EntityItem<?> element) {
        if (element instanceof DateField || element instanceof DateRangeField
                || element instanceof DateTimeField) {
            return FieldType.Date;
        } else if (element instanceof TimeField || element instanceof TimeRangeField) {
            return FieldType.Time;
        } else if (element instanceof AmountField || element instanceof PriceField) {
            return FieldType.Amount;
        } else if (element instanceof DecimalField) {
            return FieldType.Number;
        } else if (element instanceof PictureField) {
            return FieldType.Image;
        }
        return FieldType.Text;
    }

}

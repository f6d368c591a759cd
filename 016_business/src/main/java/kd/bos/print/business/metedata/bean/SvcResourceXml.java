/*
 * JAXB binds it to a resources root with repeated item elements, each holding pkcol elements and a
 * data text.
 */
package kd.bos.print.business.metedata.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The image resources of a template as a data file: one item per resource, keyed by its primary key
 * columns, with its bytes as text.
 */
@XmlRootElement(name = "resources")
public class SvcResourceXml {

    /**
     * Starts as an empty list, so add works at once; setItems replaces the list outright.
     */
    private List<ResourceItem> items = new ArrayList<>();

    public void add(ResourceItem item) {
        items.add(item);
    }

    @XmlElement(name = "item")
    public List<ResourceItem> getItems() {
        return items;
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
    }

    public static class ResourceItem {

        /**
         * The key columns of a resource row.
         */
        private List<PKCol> pkCols;

        private String data;

        @XmlElement(name = "pkcol")
        public List<PKCol> getPkCols() {
            return pkCols;
        }

        public void setPkCols(List<PKCol> pkCols) {
            this.pkCols = pkCols;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Holds only a value and no column name, so a key column is known only by its position in the
     * list.
     */
    public static class PKCol {

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}

// Stand-in for the platform's container control of an old-style print template: the controls it holds ("items").
package kd.bos.metadata.print.control;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

public class BaseContainer<T> extends BaseControl<T> {
    private final List<BaseControl<?>> items;

    public BaseContainer(JSONObject props) {
        super(props);
        items = list(props == null ? null : props.getJSONArray(childrenKey()));
    }

    protected String childrenKey() {
        return "items";
    }

    public List<BaseControl<?>> get() {
        return items;
    }

    @Override
    public List<BaseControl<?>> getAllChildren() {
        List<BaseControl<?>> all = new ArrayList<>();
        for (BaseControl<?> c : items) {
            all.add(c);
            all.addAll(c.getAllChildren());
        }
        return all;
    }
}

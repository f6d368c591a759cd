// Stand-in for the platform's form plug-in base: access to the view and model, listener registration, and the
// event hooks the host calls while a form opens, is edited, clicked and closed.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;

public abstract class AbstractFormPlugin implements ClickListener, IDataModelChangeListener, kd.bos.form.control.events.ItemClickListener {
    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public IDataModel getModel() {
        return view.getModel();
    }

    public IPageCache getPageCache() {
        return view.getPageCache();
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            view.getControl(key).addClickListener(this);
        }
    }

    public void addItemClickListeners(String... keys) {
        for (String key : keys) {
            ((kd.bos.form.control.Toolbar) view.getControl(key)).addItemClickListener(this);
        }
    }

    public void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent e) {
    }

    public void itemClick(kd.bos.form.control.events.ItemClickEvent e) {
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    /** An event a control of the form sends (e.g. the print designer). */
    public void customEvent(kd.bos.form.events.CustomEventArgs e) {
    }

    public void click(EventObject evt) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }
}

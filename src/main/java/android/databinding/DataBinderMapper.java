package android.databinding;

import android.view.View;
import java.util.Collections;
import java.util.List;

/**
 * The app side of data binding that runtime 1.3.1 instantiates (new DataBinderMapper()) and whose
 * static TARGET_MIN_SDK it reads. The app's DataBinderMapperImpl extends this class; the instance
 * that DataBindingUtil makes hands every call on to one com.obbebex.hermionedroid_ce.DataBinderMapperImpl.
 */
public class DataBinderMapper {
    public static final int TARGET_MIN_SDK = 21;

    private DataBinderMapper impl;

    private DataBinderMapper impl() {
        if (getClass() != DataBinderMapper.class) {
            throw new AbstractMethodError(getClass().getName() + " must override every DataBinderMapper method");
        }
        if (impl == null) {
            impl = new com.obbebex.hermionedroid_ce.DataBinderMapperImpl();
        }
        return impl;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return impl().getDataBinder(component, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return impl().getDataBinder(component, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return impl().getLayoutId(tag);
    }

    public String convertBrIdToString(int id) {
        return impl().convertBrIdToString(id);
    }

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

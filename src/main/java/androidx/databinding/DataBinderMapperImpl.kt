/*
 * Maps layout ids to binding classes for data binding; only R.layout.loading_feeds_compose has a
 * binding here.
 */
package androidx.databinding

import android.view.View
import com.weldatra.advodroid.R
import com.weldatra.advodroid.databinding.LoadingFeedsComposeBinding

/**
 * The app's data-binding mapper, which DataBindingUtil loads by this name.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * Any other layout id yields null, so no binding is made for it.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.loading_feeds_compose) LoadingFeedsComposeBinding(bindingComponent, view) else null

    /**
     * Multi-root layouts, tag lookups and BR names get null or 0 here.
     */
    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(id: Int): String? = null
}

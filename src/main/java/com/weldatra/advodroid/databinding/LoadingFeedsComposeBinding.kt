/*
 * A ViewDataBinding that only exposes the layout's ComposeView; every binding hook reports nothing
 * to do.
 */
package com.weldatra.advodroid.databinding

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.weldatra.advodroid.R

/**
 * The binding of R.layout.loading_feeds_compose, which binds no variables.
 */
class LoadingFeedsComposeBinding(bindingComponent: DataBindingComponent?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {
    /**
     * The !! makes construction fail at once if the layout lacks compose_view.
     */
    @JvmField
    val composeView: ComposeView = root.findViewById(R.id.compose_view)!!

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    /**
     * Returning false tells callers that no variable was accepted.
     */
    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}

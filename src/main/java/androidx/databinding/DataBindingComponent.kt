package androidx.databinding

/**
 * The app's binding adapters; it has none.
 */
interface DataBindingComponent

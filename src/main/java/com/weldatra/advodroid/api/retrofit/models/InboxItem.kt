/*
 * One inbox entry; widget rows show only its title.
 */
package com.weldatra.advodroid.api.retrofit.models

data class InboxItem(val title: String? = null)

/*
 * Empty marker interface for the search data source's service.
 */
package com.weldatra.advodroid.datarepository.search.datasource

interface SearchApiService

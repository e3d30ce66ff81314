/*
 * Gives Gson the generic list type needed to deserialize CategoryListBean arrays.
 */
package com.calratec.fragment

import com.calratec.models.CategoryListBean
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class CategoryListTypeToken internal constructor() : TypeToken<ArrayList<CategoryListBean>>()

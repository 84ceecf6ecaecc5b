/*
 * Plain value holder for an advert; every field, including the link and picture address, may be
 * null.
 */
package com.tortedor.emobility.model

data class Advert(
        val url : String?,
        val title : String?,
        val subtitle : String?,
        val pictureURL : String?)

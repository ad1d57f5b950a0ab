/*
 * Wraps a list of SMData with a status code and timestamp.
 */
package com.zenvivel.switchmodel.bean

data class SMResponseData(
    private var data: List<SMData>,
    var statusCode: Int,
    var timeStamp: Int
) {
    fun getData(): List<SMData> = data
}

/*
 * Collects named request parameters in insertion order and turns them into an OkHttp form body,
 * skipping any whose toString is empty.
 */
package request.params

import okhttp3.FormBody

/**
 * 网络请求参数容器类，支持动态参数管理并构建HTTP请求体
 */
class RequestParams {
    
    /**
     * LinkedHashMap keeps keys in the order they were first added; adding an existing name
     * replaces its value but keeps its position.
     */
    private var params: LinkedHashMap<String, Any> = LinkedHashMap()
    private val methodName:String? = null

    /**
     * 构建HTTP请求体
     * @return 包含过滤后参数的请求体
     */
    fun buildBody(): FormBody {
        // 创建表单构建器并过滤空值参数
        val builder = FormBody.Builder()

        for ((key, param) in params) {
            val value = param.toString()
            if (value.isNotEmpty()) {
                builder.add(key, value)
            }
        }
        return builder.build()
    }

    /**
     * 添加新参数 (支持链式调用)
     * @param paramName 参数键名
     * @param param 参数值对象
     * @return 当前实例支持链式调用
     */
    fun addParam(paramName: String, param: Any): RequestParams {
        params[paramName] = param
        return this
    }

    override fun toString(): String {
        return "Params{method_name='$methodName', args=$params}"
    }
}

package com.quamerel.fei.common.images

/**
 * Handle on a media load that is still running, so a viewer closed before the load ends can stop
 * it.
 */
class LoadingRequestHandler(private val onCancel: () -> Unit) {
    private var isCancelled = false

    /**
     * Read by the loaders, so a result that arrives after cancelRequest is dropped.
     */
    internal val cancelled: Boolean
        get() = isCancelled

    fun cancelRequest() {
        if (isCancelled) return
        isCancelled = true
        onCancel()
    }
}

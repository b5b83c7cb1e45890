package com.elvevia.elvevia.bean

/**
 * EventBus message: 17 = exit the app, 18 = download state of the update.
 */
data class EventMessage(val messageType: Int, val isDownLoading: Boolean)

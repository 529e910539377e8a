// Stand-in for the maker's analytics library (com.microblink.digital.analytics.DigitalClientManager):
// one process-wide client that records in memory, in order, what it is given instead of sending it.
package com.microblink.digital.analytics

import java.util.concurrent.CopyOnWriteArrayList

object DigitalClientManager {
    private val client = DigitalClient()

    fun client(): DigitalClient = client
}

class DigitalClient internal constructor() {
    val appSessions: MutableList<AppSession> = CopyOnWriteArrayList()
    val userLinkedAccounts: MutableList<UserLinkedAccount> = CopyOnWriteArrayList()
    val syncedUserLinkedAccounts: MutableList<String> = CopyOnWriteArrayList()
    val verifyAccountOperations: MutableList<VerifyAccountOperation> = CopyOnWriteArrayList()
    val finishedVerifyAccountOperations: MutableList<String> = CopyOnWriteArrayList()

    fun addAppSession(session: AppSession.Create) { appSessions += session }

    fun finishAppSession(session: AppSession.Update) { appSessions += session }

    fun addUserLinkedAccount(account: UserLinkedAccount) { userLinkedAccounts += account }

    fun syncUserLinkedAccount(id: String) { syncedUserLinkedAccounts += id }

    fun addVerifyAccountOperation(operation: VerifyAccountOperation.Create) { verifyAccountOperations += operation }

    fun updateVerifyAccountOperation(operation: VerifyAccountOperation.Update) { verifyAccountOperations += operation }

    fun finishVerifyAccountOperation(id: String) { finishedVerifyAccountOperations += id }
}

/*
 * Small working replacement for Anko's doAsync (Anko is not served by the registry): runs the
 * block on a background thread; the block posts its view work back itself (runOnUiThread).
 */
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val executor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = executor.submit<Unit> { task() }

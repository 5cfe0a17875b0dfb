// app.concurrent.FutureUtils is com.google.common.util.concurrent.Uninterruptibles and app.concurrent.SameThreadExecutor is
// androidx.concurrent.futures.DirectExecutor, under the first commit's names.
package app.concurrent

typealias FutureUtils = com.google.common.util.concurrent.Uninterruptibles
typealias SameThreadExecutor = androidx.concurrent.futures.DirectExecutor

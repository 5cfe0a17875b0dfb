// app.work.BackgroundWorker is androidx.work.ListenableWorker, app.work.ForegroundDetails is androidx.work.ForegroundInfo and
// app.work.WorkLog is androidx.work.Logger, under the first commit's names.
package app.work

typealias BackgroundWorker = androidx.work.ListenableWorker
typealias ForegroundDetails = androidx.work.ForegroundInfo
typealias WorkLog = androidx.work.Logger

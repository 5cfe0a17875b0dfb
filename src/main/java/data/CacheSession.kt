// data.CacheSession is app.cache2.CacheLease, the media cache lease, under the first commit's name.
package data

typealias CacheSession = app.cache2.CacheLease

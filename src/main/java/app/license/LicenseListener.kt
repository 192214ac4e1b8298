/*
 * Declares the empty interface that LicenseChecker2 passes to Retrofit's create in its init block.
 */
package app.license

interface LicenseListener

/*
 * Joins the browser and playback callbacks so one object receives both.
 */
package app.media.browser

interface CombinedCallback : BrowserCallback, PlaybackListener

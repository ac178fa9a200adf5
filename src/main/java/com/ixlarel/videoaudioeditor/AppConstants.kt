/*
 * Holds the string keys and integer codes that screens and the media service share. String values
 * name Intent extras, Intent actions and local broadcast actions, and the service detects its jobs
 * by checking which of these extras an Intent carries. Two senders agree on a key only when they
 * use the same constant, so a renamed value must change here alone.
 */
package com.ixlarel.videoaudioeditor

const val EXTRA_AUDIO_URI = "audio_uri"
const val EXTRA_EXTRACT_AUDIO = "extract_audio"
const val EXTRA_RECORD_AUDIO = "extra_record_audio"
const val EXTRA_AUDIO_STUDIO = "extra_audio_studio"
const val EXTRA_AUDIO_CUTTER = "extra_audio_cutter"
const val EXTRA_MEDIA = "extra_media"

const val ACTION_CREATE_VIDEO = "action_create_video"
const val ACTION_CANCEL_MERGING = "action_merge_video"
const val EXTRA_VIDEO_PATH = "Video_path"
/**
 * Passed as the request code of every PendingIntent that the service builds.
 */
const val SERVICE_REQUEST_ID = 1
const val START_APPLICATION = "Start_Application"

const val AUDIO_CREATED = "audio_created"
const val SELECTED_AUDIO = "action_audio"
const val EVENT_EXTRACT_AUDIO = "event_extract_audio"
const val AUDIO_EXTRACT_FAILED = "audio_extract_failed"
const val CURRENT_POSITION = "current_position"
const val EVENT_MERGE_VIDEO = "Merge_video"
const val VIDEO_CREATED = "video_created"
const val VIDEO_CREATE_FAILED = "video_created_failed"
const val CREATE_PICTURES_VIDEO = "create_picture_from_video"
const val EXTRA_DURATION = "Duration"
const val LIST_VIDEO = "list_video"

/**
 * Each RC_ code has its own value from 100 to 110, so a result or permission callback can tell
 * which request it answers.
 */
const val RC_TRIM = 101
const val RC_READ_WRITE = 100
const val RC_SELECT_AUDIO = 102
const val RC_READ_WRITE_RECORD = 108
const val RC_READ_WRITE_RECORD_MIC = 110
const val RC_READ_WRITE_EXTRACT_AUDIO = 103
const val RC_AUDIO_TRIM = 104
const val RC_READ_WRITE_MY_STUDIO = 105
const val RC_READ_WRITE_MEDIA_SELECT = 106
const val RC_READ_WRITE_MEDIA_SELECT_MERGE = 107
const val RC_READ_WRITE_CREATE_VIDEO = 109
const val LIST_STATUS = "list_status"

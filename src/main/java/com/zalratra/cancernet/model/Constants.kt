/*
 * Collects the app's shared constants in one object: string keys for stored settings, passed
 * values and tags, and int codes that mark node, bookmark, entity, view, permission and report
 * kinds. Each const val is inlined wherever it is used. The int codes are unique only within their
 * own group, and several numbers recur across groups, so an int must be read together with its
 * group.
 */
package com.zalratra.cancernet.model

object Constants {
    //LOCK CODES
    const val LOCK_CODE_1 = "code1"
    /**
     * The four lock code keys differ only in their last digit, and changing the text of a key that
     * names stored data leaves anything saved under the old text unread.
     */
    const val LOCK_CODE_2 = "code2"
    const val LOCK_CODE_3 = "code3"
    const val LOCK_CODE_4 = "code4"
    const val LOCK_CURRENTLY_LOCKED_OUT ="lock_app_currently_locked"
    const val LOCK_SET = "lockSet"

    const val NODE = "node"
    const val PARENT = "parent"
    const val GRANDPARENT = "grandparent"
    const val GREATGRANDPARENT = "greatGrandparent"

    /**
     * -1 is also the value of BOOKMARK_TYPE_DONT_ALLOW and MEDICATIONS_ALL, so the number alone
     * does not say which group it came from.
     */
    const val NODE_TYPE_NONE = -1
    const val NODE_TYPE_SIMPLE_PARENT = 1
    const val NODE_TYPE_DESCRIPTION_PARENT = 2
    const val NODE_TYPE_ARTICLE = 3
    /**
     * The news and content node types run from 40 to 44 and then jump to 48, while 45 to 47 belong
     * to ENTITY_PROVIDER, ENTITY_APPOINTMENT and ENTITY_HEALTH_REPORT, so the two groups
     * interleave without sharing a value.
     */
    const val NODE_TYPE_NEWS_ARTICLE = 40
    const val NODE_TYPE_NEWS_PODCAST = 41
    const val NODE_TYPE_NEWS_YOUTUBE = 42
    const val NODE_TYPE_CANCER_TYPE_ARTICLE = 43
    const val NODE_TYPE_INFORMATION_ARTICLE = 44
    const val NODE_TYPE_PUSH_ANNOUNCEMENT = 48

    const val FRAGMENT_INFO = "f_info"
    const val FRAGMENT_NEWS = "f_news"
    const val FRAGMENT_HELP = "f_help"
    const val FRAGMENT_ABOUT = "f_about"
    const val FRAGMENT_DASHBOARD = "f_dashboard"
    const val FRAGMENT_BOOKMARKS = "f_bookmarks"
    const val FRAGMENT_SEARCH = "f_search"
    const val FRAGMENT_WEBVIEW = "f_webview"

    const val TITLE = "title"
    const val HEADING = "heading"
    const val DESCRIPTION = "description"
    const val ASSET_URL = "assetUrl"
    const val URL = "url"

    // INFO FRAGMENT CONSTANTS
    const val TYPES_OF_CANCER = 4
    const val TYPE_OF_CANCER_PARENT = 5

    const val INFO_TYPES_OF_CANCER = "typesOfCancer"
    const val LAST_CANCER_STRING = "lastCancerString"
    const val LAST_CANCER_NAME = "lastCancerName"

    // MY Q's CONSTANTS
    const val MY_QUESTIONS = 11
    /**
     * Together with ADD_ENTRY 10, PERSON_ENTRY 15 and SELECT_PERSON 16, these codes and the
     * medication and symptom codes fill every value from 10 to 24, so a new code in that range
     * would repeat an existing one.
     */
    const val ADD_QUESTIONS = 12
    const val MY_QUESTION_LIST = 13
    const val GET_QUESTIONS = 14

    const val QUESTIONS_TYPE_PARENT = 6
    const val QUESTIONS_ALL = 0
    const val QUESTIONS_UNANSWERED = 1
    const val QUESTIONS_ANSWERED = 2

    // MY MEDICATIONS CONSTANTS
    const val MY_MEDICATION = 17
    const val ADD_MEDICATION = 18
    const val MY_MEDICATION_LIST = 19
    const val GET_MEDICATIONS = 20

    // MY SYMPTOMS CONSTANTS
    const val MY_SYMPTOMS = 21
    const val ADD_SYMPTOMS = 22
    const val MY_SYMPTOMS_LIST = 23
    const val GET_SYMPTOMS = 24

    const val LOCK_HINT = "lockHint"
    const val IS_DELETE_MODE = "isDeleteMode"
    const val IS_ONBOARDING = "isOnboarding"
    const val QUESTION_CATEGORY = "questionCategory"
    const val QUESTION_CATEGORY_GENERAL = 1
    const val QUESTION_CATEGORY_MANAGING = 2
    const val QUESTION_CATEGORY_CLINICAL = 3
    const val QUESTION_CATEGORY_COST = 4

    // PERSONS CONSTANTS
    const val PERSON_ENTRY = 15
    const val SELECT_PERSON = 16

    // LOCK CONSTANTS
    const val LOCK_SCREEN_CHANGE = 34
    const val LOCK_SCREEN_DELETE = 35
    const val LOCK_SCREEN = 36

    // ASSOCIATED ENTRIES
    const val ASSOC_MEDICATION = 37
    /**
     * The associated-entry codes are ordered medication, symptom, question, while the ENTITY_
     * codes are ordered question, medication, symptom, so no single offset maps one set to the
     * other: 37 minus ENTITY_MEDICATION 26 is 11, but 39 minus ENTITY_QUESTION 25 is 14.
     */
    const val ASSOC_SYMPTOM = 38
    const val ASSOC_QUESTION = 39

    // ASSOCIATED ENTRY TYPE
    const val ENTITY_QUESTION = 25
    const val ENTITY_MEDICATION = 26
    const val ENTITY_SYMPTOM = 27
    const val ENTITY_RSS = 28
    const val ENTITY_PROVIDER = 45
    const val ENTITY_APPOINTMENT = 46
    const val ENTITY_HEALTH_REPORT = 47

    // FRAGMENT OR VIEW TYPES
    const val ADD_ENTRY = 10
    /**
     * ADD_PERSON, ADD_PHOTO and ADD_REMINDER reuse 25, 26 and 27, which are also ENTITY_QUESTION,
     * ENTITY_MEDICATION and ENTITY_SYMPTOM, so without knowing its source an int from one set
     * cannot be told apart from the other.
     */
    const val ADD_PERSON = 25
    const val ADD_PHOTO = 26
    const val ADD_REMINDER = 27
    const val DATE_ENTRY = 32
    const val TIME_ENTRY = 33
    const val SYMPTOM_RADIO = 29
    const val TEXT_ENTRY = 7
    const val AUDIO_ENTRY = 8
    const val IMG_ENTRY = 9

    /**
     * Severity rises with the value, from 1 for none to 4 for severe, so a numeric comparison
     * orders severity; 0 is not a severity here.
     */
    const val SEVERITY_NONE = 1
    const val SEVERITY_MILD = 2
    const val SEVERITY_MODERATE = 3
    const val SEVERITY_SEVERE = 4

    const val RSS_LIST = 31

    // PERSONAL TRACKING STRINGS
    const val TRACKING_ENABLED = "trackingEnabled"
    const val PERSON_ID = "personId"
    const val ITEM_ID = "itemId"
    /**
     * SYMPTOMS is the only int among these string keys. Its 30 fills the gap between SYMPTOM_RADIO
     * 29 and RSS_LIST 31, so every value from 10 to 48 is used at least once.
     */
    const val SYMPTOMS = 30

    // static Strings
    const val SYMPTOM_ID = "symptomId"
    const val SYMPTOM_NAME = "symptomName"
    const val MEDICATION_ID = "medicationId"
    const val MEDICATION_NAME = "medicationName"
    const val MEDICATION_LOG_ENTRY_ID = "medicationLogEntryId"
    const val QUESTION_ID = "questionId"
    const val QUESTION_TEXT = "questionText"
    const val DIALOG_ALERT = "AlertDialogFragment"
    const val DIALOG_DATEPICKER = "DatePickerDialogFragment"
    const val DIALOG_ERROR = "ErrorDialogFragment"
    const val DIALOG_LOADING = "LoadingDialogFragment"
    const val DIALOG_LOGINPROMPT = "LoginPromptDialogFragment"
    const val DIALOG_TIMEPICKER = "TimePickerDialogFragment"
    const val DIALOG_YESNO = "YesNoDialogFragment"
    const val RES_ID = "resId"

    // SEARCH CONSTANTS
    const val SEARCH_TERM = "searchTerm"
    const val SELECTED_SEARCH_FILTERS = "selectedSearchFilters"
    const val SEARCH_CATEGORIES = "searchCategories"
    const val SEARCH_INFORMATION = "information"
    const val SEARCH_NEWS = "news"
    const val SEARCH_MEDICATIONS = "medications"
    const val SEARCH_SYMPTOMS = "symptoms"
    const val SEARCH_QUESTIONS = "questions"

    // DATETIME SERIALIZATION
    const val DATETIME_SERIALIZED_FORMAT = "MMM d, yyyy-h:mm aa"
    const val DATE_SERIALIZED_FORMAT = "MMM d, yyyy"
    /**
     * It begins with a dot, so it can be appended directly to a package-style name.
     */
    const val FILE_PROVIDER_SUFFIX = ".fileprovider"

    // PERMISSIONS
    const val PERMISSION_ALL = 1
    const val PERMISSION_RECORD_AUDIO = 2
    const val PERMISSION_ACCESS_FILES = 3
    const val PERMISSION_READ_CONTACTS = 4
    const val PERMISSION_GOOGLE_FIT = 5
    const val PERMISSION_ACTIVITY_RECOGNITION = 6

    // BOOKMARKS
    const val BOOKMARK_TYPE = "BookmarkType"
    /**
     * Bookmark kinds are numbered 0 to 8, with -1 set apart, and they do not match the NODE_TYPE_
     * numbers for similar content: a news article is 0 here but 40 as a node type.
     */
    const val BOOKMARK_TYPE_DONT_ALLOW = -1
    const val BOOKMARK_TYPE_NEWS_ARTICLE = 0
    const val BOOKMARK_TYPE_NEWS_PODCAST = 1
    const val BOOKMARK_TYPE_NEWS_VIDEO = 2
    const val BOOKMARK_TYPE_CANCER_TYPE = 3
    const val BOOKMARK_TYPE_CANCER_TYPE_CONTENT = 4
    const val BOOKMARK_TYPE_INFO_ITEM = 5
    const val BOOKMARK_TYPE_INFO_ITEM_LIST = 6
    const val BOOKMARK_TYPE_WELCOME_VIDEO = 7
    const val BOOKMARK_TYPE_WELCOME_CONTENT = 8

    const val CANCER_TYPE = "cancerType"
    const val SHOW_INFO_BUTTONS = "showInfoButtons"
    const val SHOW_CANCER_TYPES_DOWNLOAD = "showCancerTypesDownload"
    const val SHOW_GO_TO_CANCER_TYPES = "showGoToCancerTypes"

    // MEDICATION FILTERS
    const val MEDICATIONS_ALL = -1

    // Notification Channels
    const val NOTIFICATION_CHANNEL_ARTICLES = "Articles"
    const val NOTIFICATION_CHANNEL_PODCASTS = "Podcasts"
    const val NOTIFICATION_CHANNEL_YOUTUBE = "YouTube"
    const val NOTIFICATION_CHANNEL_ANNOUNCEMENTS = "Announcements"
    /**
     * The dismiss and taken actions each add one more dot-separated word to the reminders action,
     * so a prefix check on the reminders string matches all three.
     */
    const val NOTIFICATION_ACTION_REMINDERS = "com.zalratra.cancernet.reminders"
    const val NOTIFICATION_ACTION_DISMISS = "com.zalratra.cancernet.reminders.dismiss"
    const val NOTIFICATION_ACTION_MARK_AS_TAKEN = "com.zalratra.cancernet.reminders.taken"
    const val NOTIFICATION_CHANNEL_REMINDERS = "channel_reminders"
    /**
     * If an id is added to these offsets, medication ids up to 8999 and symptom ids up to 9999
     * keep the sum inside their own band; for example, medication 42 gives 1042.
     */
    const val NOTIFICATION_ID_OFFSET_SYMPTOM_REMINDER = 10000
    const val NOTIFICATION_ID_OFFSET_MEDICATION_REMINDER = 1000
    const val NOTIFICATION_ID_OFFSET_HEALTH_REPORT_REMINDER = 20000

    // Notification languages
    const val NOTIFICATION_LANGUAGE_ENGLISH = "English"
    const val NOTIFICATION_LANGUAGE_SPANISH = "Spanish"

    // Notification Shared Prefs
    const val NOTIFICATION_GLOBAL_ENABLE = "notification_global_enable"
    const val NOTIFICATION_SETTINGS = "notification_settings"

    // APPOINTMENT TYPES
    const val APPOINTMENTS_UPCOMING = 0
    const val APPOINTMENTS_PAST = 1

    // APPOINTMENT CONSTANTS
    const val APPOINTMENT_ID = "appointmentId"

    // HEALTH REPORTING CONSTANTS
    const val REPORT_ID = "reportId"
    const val REPORT_RANGE = "reportRange"
    const val REPORT_REMINDER_ID ="reportReminderId"
    const val SYMPTOM_REMINDER_ID ="symptomReminderId"
    const val MEDICATION_REMINDER_ID ="medicationReminderId"

    // HEALTH REPORT DATA TYPES
    const val HEALTH_REPORT_DATATYPE_SYMPTOMS = 0
    const val HEALTH_REPORT_DATATYPE_MEDICATIONS = 1
    const val HEALTH_REPORT_DATATYPE_QUESTIONS = 2
    const val HEALTH_REPORT_DATATYPE_STEPCOUNT = 3
    const val HEALTH_REPORT_DATATYPE_HEARTRATE = 4
    const val HEALTH_REPORT_DATATYPE_NUTRITION = 5

    // MISC
    const val PLAY_SERVICES_RESOLUTION_REQUEST = 99204
    const val INTENT_PUSH_TAPPED = "pushTapped"
    const val INTENT_NEWS_UPDATED = "NewsUpdated"

    // SharedPreference Keys
    const val TIMES_LAUNCHED = "timesLaunched"
    const val HAS_PREPOPULATED_SYMPTOM_TYPES = "hasPrePopulatedSymptomTypes"
    /**
     * The stored key text says welcome tour while the constant says onboarding, and the key text
     * is what the stored flag is found under.
     */
    const val HAS_SHOWN_ONBOARDING = "hasShownWelcomeTour"
    const val ABOUT_WELCOME = "welcome"
    const val ABOUT_TOUR = "tour"
    const val ABOUT_HELP_WITH_APP = "helpWithThisApp"
    const val ABOUT_CONTACT_US = "contactUs"
    const val ABOUT_PRIVACY_POLICY = "privacyPolicy"

    const val TOUR_IS_REWATCHING = "isRewatching"

    // Intent Data
    const val IS_PICKER_MODE = "isPickerMode"
    /**
     * No other constant here uses -999, so it cannot be mistaken for another code in this object.
     */
    const val PICKER_CLEAR_SELECTION = -999
    /**
     * PICKER_MODE holds the same text as IS_PICKER_MODE, so either name reads and writes the same
     * entry.
     */
    const val PICKER_MODE = "isPickerMode"

    // Contact Intent Data Fields
    const val CONTACT_PREFIX = "Prefix"
    const val CONTACT_FIRST_NAME = "FirstName"
    const val CONTACT_LAST_NAME = "LastName"
    const val CONTACT_ADDRESS = "Address"
    const val CONTACT_PHONE = "Phone"
    const val CONTACT_EMAIL = "Email"
    const val CONTACT_NOTES = "Notes"

    // Shared Prefs Lock Fields
    const val LOCK_DATA = "lock_data"
}

package annotation

/**
 * Marks a class whose instances are posted as events.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class EventMarker

package app.callbacks;

/** The platform the background listener belongs to. */
public final class PlatformContext {
}

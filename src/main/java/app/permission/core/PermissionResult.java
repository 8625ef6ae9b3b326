package app.permission.core;

/** Handed to onDenied when one of the requested permissions is refused. */
public class PermissionResult {
}

package app.net;

/** Marks what hosts a progress dialog: the dialog itself, or a host told of a user cancel. */
public interface ProgressHost {
}

// Stand-in for the platform's message box kinds.
package kd.bos.form;

public enum MessageTypes {
    Default, Commit, Business, Tips
}

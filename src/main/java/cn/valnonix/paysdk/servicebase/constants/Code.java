package cn.valnonix.paysdk.servicebase.constants;

/**
 * Answers of the game box client; its login answer is CANCEL's name when the user cancelled.
 */
public enum Code {
    CANCEL
}

package unnamed;

/**
 * The ADB commands the app runs. showCommandResult picks its error text by command.
 */
public enum AdbCommand {
    CONNECT,
    BUILD_VERSION_FIREOS,
    UNINSTALL,
    INSTALL,
    UPLOAD_FILE,
    REBOOT,
    START,
    DOWNLOAD_FILE,
    UPLOAD_FOLDER,
    DOWNLOAD_FOLDER,
    DELETE,
    RENAME,
    LIST_DIR,
    DEVELOPER_TOOLS,
    PACKAGES,
    KEYCODE_SLEEP,
    KEYCODE_WAKEUP,
    DISCONNECT,
    SCREENSHOT,
    SCREENRECORD,
    CLEAR_DATA,
    FORCE_STOP,
    INPUT_TEXT,
    DEVICES,
    KEYEVENT,
    SHELL,
    RUNNING_TASKS,
    CREATE_FOLDER,
    MEMORY_INFO,
    STOP_RUNNING_TASK
}

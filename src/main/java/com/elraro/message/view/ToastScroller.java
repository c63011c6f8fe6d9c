package com.elraro.message.view;

/**
 * Only the type of MessageNotifyView's unused toastScroller field.
 */
public class ToastScroller {
}

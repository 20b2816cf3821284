/*
 * Empty marker event that QuestionBankFragment posts on EventBus on every text answer edit.
 */
package com.callato.caibeitv.entity;

public class UnresponseEvent {
}

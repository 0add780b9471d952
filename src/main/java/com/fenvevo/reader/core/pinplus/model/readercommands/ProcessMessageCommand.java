package com.fenvevo.reader.core.pinplus.model.readercommands;

import com.fenvevo.reader.core.model.CommandWithTimeout;
import com.fenvevo.reader.core.model.ReaderCommandType;
import com.fenvevo.reader.core.pinplus.OnReaderResponse;

/**
 * A command the server produced, sent to the reader unchanged with the server's timeout.
 */
public class ProcessMessageCommand extends BaseReaderCommand {

	private final CommandWithTimeout mCommand;

	public ProcessMessageCommand(OnReaderResponse callback, CommandWithTimeout command) {
		super(ReaderCommandType.ProcessMessage, callback);
		mCommand = command;
	}

	public CommandWithTimeout getCommand() {
		return mCommand;
	}
}

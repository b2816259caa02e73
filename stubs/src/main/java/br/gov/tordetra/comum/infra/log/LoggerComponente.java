/*
 * Stand-in for the maker's infrastructure library (br.gov.tordetra.comum), which no registry
 * serves. Here: the component's logger, a java.util.logging.Logger.
 */
package br.gov.tordetra.comum.infra.log;

import java.util.logging.Logger;

public final class LoggerComponente {
	private static final Logger LOGGER = Logger.getLogger("br.gov.tordetra");

	private LoggerComponente() {
	}

	public static Logger getLogger() {
		return LOGGER;
	}
}

package ru.galtavan.mobapp.server;

/**
 * getCopyForAnotherTry and getTryCounter let an implementation resend and bound attempts.
 */
interface IPartnerAuthProblemHandler {
	/**
	 * 
	 * @param partnerRequest - запрос, который не прошел из-за отсутствия авторизации.
	 * @return true - прекратить попытки отвечать на запрос
	 */
	public boolean onNoPartnerAuthProblem(ServerRequest partnerRequest);
}

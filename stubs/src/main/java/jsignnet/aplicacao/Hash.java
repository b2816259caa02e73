/*
 * Stand-in for the maker's certificate and CMS library (jsignnet), which no registry serves.
 * Here: the digest algorithms a signature can be made with.
 */
package jsignnet.aplicacao;

public enum Hash {
	SHA1
}

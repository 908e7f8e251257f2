package net.vallara.uniform.session;

public class SessionProvider {
}

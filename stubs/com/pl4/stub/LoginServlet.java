package com.pl4.stub;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.pl4.entity.sys.User;

/**
 * Stand-in for the application's sign-in, which this module only reads from the session; not in the war.
 * GET /login?user_code=X opens the HttpSession and stores a User with that code under "SESSION_KEY_USER".
 */
@WebServlet("/login")
public class LoginServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		User user = new User();
		user.setUser_code(req.getParameter("user_code"));
		req.getSession().setAttribute("SESSION_KEY_USER", user);
	}

}

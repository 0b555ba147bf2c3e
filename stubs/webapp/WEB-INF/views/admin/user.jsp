<%-- Stand-in for the BPS platform: a user's page, with every module's extension inside the form. --%>
<%@ include file="/WEB-INF/views/header.jspf" %>
<h1><spring:message code="admin.user"/> <c:out value="${user.login}"/></h1>
<form method="post" action="${ctx}/admin/users/${empty user.id ? 'add' : user.id}">
    <input type="hidden" name="id" value="${user.id}"/>
    <table>
        <tr><td><spring:message code="admin.user.login"/></td><td><input name="login" value="${fn:escapeXml(user.login)}" required/></td></tr>
        <tr><td><spring:message code="admin.user.firstName"/></td><td><input name="firstName" value="${fn:escapeXml(user.firstName)}"/></td></tr>
        <tr><td><spring:message code="admin.user.lastName"/></td><td><input name="lastName" value="${fn:escapeXml(user.lastName)}"/></td></tr>
        <tr><td><spring:message code="admin.user.password"/></td><td><input type="password" name="password"/> <spring:message code="admin.user.password.keep"/></td></tr>
        <tr><td><spring:message code="admin.user.defaultDeputy"/></td><td>
            <select name="defaultDeputy">
                <option value=""></option>
                <c:forEach items="${users}" var="u">
                    <option value="${u.id}" ${u.id == user.defaultDeputy.id ? 'selected' : ''}><c:out value="${u.nameLF}"/></option>
                </c:forEach>
            </select>
        </td></tr>
        <tr><td><spring:message code="admin.user.rights"/></td><td>
            <c:forEach items="${rights}" var="r">
                <label><input type="checkbox" name="rights" value="${r}" ${user.rights.contains(r) ? 'checked' : ''}/> ${r}</label><br/>
            </c:forEach>
        </td></tr>
    </table>
    <c:forEach items="${extensions}" var="ext">
        <h2><spring:message code="${ext.titleKey}"/></h2>
        <jsp:include page="/WEB-INF/views${ext.view}"/>
    </c:forEach>
    <p><button type="submit" name="save"><spring:message code="button.save"/></button></p>
</form>
<%@ include file="/WEB-INF/views/footer.jspf" %>

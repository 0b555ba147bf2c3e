<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><spring:message code="org.menu.code_table"/></title>
</head>
<body onload="window.print()">
<h1><spring:message code="org.menu.code_table"/></h1>
<c:forEach begin="0" end="9" var="i">
    <c:if test="${not empty requestScope['level' += i]}">
        <c:set var="heading" value="org.pages.position.${i}"/>
        <c:set var="items" value="${requestScope['level' += i]}"/>
        <%@ include file="codes.jspf" %>
    </c:if>
</c:forEach>
<c:set var="heading" value="org.pages.position.10"/>
<c:set var="items" value="${tags}"/>
<%@ include file="codes.jspf" %>
<c:set var="heading" value="org.pages.position.20"/>
<c:set var="items" value="${roles}"/>
<%@ include file="codes.jspf" %>
</body>
</html>
